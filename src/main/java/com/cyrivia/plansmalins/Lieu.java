/*
 * Value object for a place: it keeps identity, type and genre ids, position, address, contact and
 * period fields, plus a distance computed once at construction with Utils.distance. Comparison
 * uses that distance, so sorting a list puts the nearest place first. Parcelable support lets a
 * place travel between activities in an Intent.
 */
package com.cyrivia.plansmalins;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class Lieu implements Comparable<Lieu>, Parcelable
{

    int id;
    int type_id;
    int genre_id;
    String  nom;
    LatLng point;
    /**
     * Set once when the place is built and never recomputed. A copy rebuilt from a Parcel keeps
     * the original value.
     */
    int distance;
    String snippet;
    String adresse;
    String tel;
    String infos;
    boolean permanent;
    String debut;
    String fin;

    public Lieu(int id, String pNom, String pAdresse, LatLng pPoint, int pType, int pGenre, String pSnippet, Boolean permanent,String debut, String fin, String tel, String infos)
    {
        this.id=id;
        this.type_id=pType;
        this.genre_id=pGenre;
        this.nom=pNom;
        this.point=pPoint;
        this.distance= Utils.distance(pPoint);
        this.snippet=pSnippet;
        this.adresse=pAdresse;
        this.tel=tel;
        this.infos=infos;
        this.permanent=permanent;
        this.debut=debut;
        this.fin=fin;
    }

    private float getDistance()
    {
        return distance;
    }

    /** Methode qui permet de definir si un leiux est superieur a un autre
     * de maniere a pouvoir trier la liste de resultat par ordre de distance
     */
    @Override
    public int compareTo(Lieu lUnlieux)
    {
        // Ascending by distance: a place at 120 compared with one at 300 gives -1, so it sorts
        // first. Equal distances give 0 and keep their relative order under Collections.sort.
        if (this.getDistance() > lUnlieux.getDistance())
        {
            return 1;
        }
        else if (this.getDistance() < lUnlieux.getDistance())
        {
            return -1;
        }
        else
        {
            return 0;
        }

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Fields are written in a fixed order that the Parcel constructor must read back in the
        // same sequence, so adding a field means changing both methods.
        dest.writeInt(this.id);
        dest.writeInt(this.type_id);
        dest.writeInt(this.genre_id);
        dest.writeInt(this.distance);
        dest.writeString(this.nom);
        dest.writeString(this.snippet);
        dest.writeString(this.adresse);
        dest.writeString(this.tel);
        dest.writeString(this.infos);
        dest.writeString(this.debut);
        dest.writeString(this.fin);
        dest.writeInt(this.permanent ? 1 : 0);
        dest.writeDouble(this.point.latitude);
        dest.writeDouble(this.point.longitude);
    }

    private Lieu(Parcel in)
    {
        this.id=in.readInt();
        this.type_id=in.readInt();
        this.genre_id=in.readInt();
        this.distance=in.readInt();
        this.nom=in.readString();
        this.snippet=in.readString();
        this.adresse=in.readString();
        this.tel=in.readString();
        this.infos=in.readString();
        this.debut=in.readString();
        this.fin=in.readString();
        this.permanent= in.readByte() != 0;
        // Latitude is read before longitude because Java evaluates constructor arguments left to
        // right, which matches the write order.
        this.point=new LatLng(in.readDouble(), in.readDouble());
    }

    public static final Parcelable.Creator<Lieu> CREATOR = new Parcelable.Creator<Lieu>()
    {
        public Lieu createFromParcel(Parcel in)
        {
            return new Lieu(in);
        }

        public Lieu[] newArray(int size)
        {
            return new Lieu[size];
        }
    };

}
