/*
 * School and grade request body, carrying only token and request id.
 */
package com.ixnedex.folo.apiRequestData;

public class SchoolAndGradeApiRequestData {
    public String token;
    public String requestId;
}
