/*
 * One notification setting entry: category id, status and expiry date.
 */
package com.ixnedex.folo.apiRequestData;

public class NotificationRequest {
    public String categoryId;
    public String status;
    public String expiryDate;
}
