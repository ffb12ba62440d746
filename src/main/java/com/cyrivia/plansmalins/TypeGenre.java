package com.cyrivia.plansmalins;

import android.view.View;

import java.util.ArrayList;

/**
 * Type pour contenir les types et leurs genres, avec la vue associée
 */
public class TypeGenre {
    /**
     * A type holds its genres here; a genre's own list stays empty.
     */
    ArrayList<TypeGenre> list= new ArrayList<>();
    int id;
    String label;
    /**
     * The heading TextView for a type, the Switch for a genre; onPause casts genre views to
     * Switch.
     */
    View view;

    /**
     * Constructeur du type/genre
     * @param id, id du type/genre
     * @param label, libellé du type/genre
     * @param btn, bouton correspondant
     */
    public TypeGenre(int id, String label, View btn) {
        this.id=id;
        this.label=label;
        this.view=btn;
    }
}
