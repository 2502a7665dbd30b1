/*
 * Eagerly built singleton holding a fixed list of five cuisine entries. Each entry is a
 * CuisinesBean with only its name set, added in the constructor in a fixed order.
 */
package com.synoria.map.bean;

import java.util.ArrayList;
import java.util.List;

public class Cuisines {

    private Cuisines() {
        CuisinesBean cuisinesBean = new CuisinesBean();
        cuisinesBean.setName("Japnese Food");
        cuisinesBeans.add(cuisinesBean);


        CuisinesBean cuisinesBean1 = new CuisinesBean();
        cuisinesBean1.setName("Chinese Food");
        cuisinesBeans.add(cuisinesBean1);

        CuisinesBean cuisinesBean2 = new CuisinesBean();
        cuisinesBean2.setName("Italy Food");
        cuisinesBeans.add(cuisinesBean2);

        CuisinesBean cuisinesBean3 = new CuisinesBean();
        cuisinesBean3.setName("France Food");
        cuisinesBeans.add(cuisinesBean3);

        CuisinesBean cuisinesBean4 = new CuisinesBean();
        cuisinesBean4.setName("USA ");
        cuisinesBeans.add(cuisinesBean4);
    }



    /**
     * Created during class initialization. The instance list field below is initialized before the
     * constructor body runs, so the constructor's adds succeed.
     */
    private static Cuisines ourInstance = new Cuisines();
    List<CuisinesBean> cuisinesBeans = new ArrayList<CuisinesBean>();


    public static Cuisines getInstance() {
        return ourInstance;
    }

    /**
     * Returns the live list itself, so a change made by any caller is seen by every other caller.
     */
    public  List<CuisinesBean> getCuiList(){
        return cuisinesBeans;
    }

}
