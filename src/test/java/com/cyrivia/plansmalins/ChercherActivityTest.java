/*
 * Robolectric tests of the search path. From a premium member's map, the search screen lists the
 * place types with their genres, and the chosen switches lead to a result list ordered by
 * distance. A long press on a place opens its card. The tests rely on the server on port 8787,
 * started through Appli, and on the device position being set before the map opens.
 */
package com.cyrivia.plansmalins;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChercherActivityTest {

    /**
     * Finds the switch by its shown label, which the search list indents with three spaces and a
     * dash, and turns it on; a label not on the screen makes parTexte return null and the call
     * fail with a NullPointerException.
     */
    static void basculer(Activity a, String libelle) {
        ((Switch) Appli.parTexte(a.findViewById(R.id.ListParam), "   - " + libelle)).setChecked(true);
    }

    @Test
    public void lesLieuxChoisisSontListesParDistanceEtAffiches() throws Exception {
        // The position is set before the map opens, so the distances in the result list are
        // measured from this point.
        Appli.position(48.8591, 2.3702);
        Activity cherche = Appli.depuisLaCarte(R.id.action_Rechercher);
        // Each type is a header ending with a colon, followed by its indented genres, in the order
        // the screen must show them.
        assertEquals(List.of("Brocante :", "   - Vêtements", "   - Meubles", "Concert :", "   - Jazz", "   - Rock",
                "Marché :", "   - Bio", "Exposition :", "   - Peinture"), Appli.textes(cherche.findViewById(R.id.ListParam)));
        basculer(cherche, "Bio");
        basculer(cherche, "Meubles");
        cherche.findViewById(R.id.Rechercher).performClick();
        Activity liste = Appli.suivante(cherche);
        // Each place takes three rows: name with type and genre, address with distance, then a
        // blank spacer; the 18 m place must come before the 735 m one.
        assertEquals(List.of("Brocante de la Bastille - Brocante-Meubles", "Boulevard Richard-Lenoir, 75011, Paris, France - 18 m", " ",
                "Marché des Enfants Rouges - Marché-Bio", "39 rue de Bretagne, 75003, Paris, France - 735 m", " "),
                Appli.textes(liste.findViewById(R.id.ListLieux)));

        Appli.parTexte(liste.findViewById(R.id.ListLieux), "Brocante").performLongClick();
        Activity fiche = Appli.suivante(liste);
        Lieu lieu = fiche.getIntent().getParcelableExtra("lieu");
        // A round trip through a Parcel checks that the point survives writeToParcel and CREATOR;
        // the two points are compared through toString.
        Parcel colis = Parcel.obtain();
        lieu.writeToParcel(colis, 0);
        colis.setDataPosition(0);
        assertEquals(lieu.point.toString(), Lieu.CREATOR.createFromParcel(colis).point.toString());
        // Only the first seven texts of the card's window are compared; the dates run from two
        // days ago to three days ahead, in UTC as Appli.jour writes them.
        assertEquals(List.of("Brocante de la Bastille", "Brocante-Meubles", "Boulevard Richard-Lenoir, 75011, Paris, France", "18 m",
                "01 43 55 00 00", "Meubles anciens", "Du " + Appli.jour(-2) + " au " + Appli.jour(3)),
                Appli.textes(fiche.getWindow().getDecorView().findViewById(R.id.afficheNom).getRootView()).subList(0, 7));

        Appli.parTexte(liste.findViewById(R.id.ListLieux), "Marché").performLongClick();
        Activity permanent = Appli.suivante(liste);
        // For the market the duration field must stay empty.
        assertEquals("", Appli.textes(permanent.findViewById(R.id.afficheDuree)).get(0));
    }

    @Test
    public void sansChoixOuSansLieuLaListeEstVide() throws Exception {
        // With no switch turned on, the search still opens the list, which then shows the
        // empty-list alert.
        Activity cherche = Appli.depuisLaCarte(R.id.action_Rechercher);
        cherche.findViewById(R.id.Rechercher).performClick();
        assertEquals("Recherche : La liste est vide.", Appli.alerte(Appli.suivante(cherche)));
        // Opening the list directly with a where clause that matches no place gives the same
        // alert.
        Activity rien = Appli.lancer(ListeChercheActivity.class,
                new Intent().putExtra("param", "WHERE (lieux_type=1 AND lieux_genre=6)"));
        assertEquals("Recherche : La liste est vide.", Appli.alerte(rien));
    }
}
