package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The resultData object of get-school-grade: the school list and the grade list.
 */
public class SchoolAndGradeResultData {

    @SerializedName("schools")
    @Expose
    private List<School> schools;
    @SerializedName("grades")
    @Expose
    private List<Grade> grades;

    public List<School> getSchools() {
        return schools;
    }

    public List<Grade> getGrades() {
        return grades;
    }
}
