// Replacement of the framework's purchase call-backs, which the game implements and PurchaseFrame calls.
package com.aapeli.credit;

public interface PurchaseHandler {
    // The player's credits now (below 0: unknown).
    int refreshCredits();

    // 1 bought, 0 not enough credits, below 0 failed.
    int userBuyProduct(Product product, Object extra);

    void userCanceled();
}
