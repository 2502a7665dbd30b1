package com.synoria.bean.viator;

import java.util.List;

/**
 * Viator: the tour grades available on one date.
 */
public class ViatorDate implements java.io.Serializable {

    private List<TourGrade> tourGrades;

    public List<TourGrade> getTourGrades() {
        return tourGrades;
    }
}
