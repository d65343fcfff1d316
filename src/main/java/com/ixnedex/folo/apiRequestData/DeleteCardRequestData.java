/*
 * Request body naming the card to delete, with token and request id.
 */
package com.ixnedex.folo.apiRequestData;

public class DeleteCardRequestData {
    public String token;
    public String requestId;
    public String cardId;
}
