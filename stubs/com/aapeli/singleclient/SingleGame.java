// Replacement of the framework's call-back of the game's server connection.
package com.aapeli.singleclient;

public interface SingleGame {
    void connectionError();
}
