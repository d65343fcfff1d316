package com.ixnedex.folo.apiResponseClasses;

/**
 * update-profile answers with the same fields as get-profile.
 */
public class UpdateProfileResponsePOJO extends GetProfileResponsePOJO {
}
