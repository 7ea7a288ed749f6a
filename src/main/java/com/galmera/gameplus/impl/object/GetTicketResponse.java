/*
 * Holds one ticket string, which stays null until setTicket stores a value.
 */
package com.galmera.gameplus.impl.object;

public class GetTicketResponse {
    String ticket;

    public void setTicket(String ticket){
        this.ticket = ticket;
    }
    public String getTicket(){
        return this.ticket;
    }
}
