// Stand-in for the server's personal best of one score list: the entry's data ("level,score,gold") and time.
package com.aapeli.client;

public class PersonalScoreUnit {
    private final String clientData;
    private final long timeStamp;

    public PersonalScoreUnit(String clientData, long timeStamp) {
        this.clientData = clientData;
        this.timeStamp = timeStamp;
    }

    public String getClientData() {
        return clientData;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
