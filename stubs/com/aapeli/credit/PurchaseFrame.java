// Stand-in for the billing service's purchase window: it shows the product, its price and the player's
// credits; "Buy" goes through the PurchaseHandler (the billing stand-in refuses it unless credits suffice),
// "Cancel" or closing the window tells the handler.
package com.aapeli.credit;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class PurchaseFrame extends Frame {
    private final Label credits = new Label();
    private final Label status = new Label();

    // owner: the applet the window belongs to (a Frame takes no owner).
    public PurchaseFrame(Component owner, PurchaseHandler handler, Product product, int creditCount,
                         String title, String description, String buyLabel) {
        super(title);
        Panel texts = new Panel(new GridLayout(0, 1));
        texts.add(new Label(description));
        texts.add(new Label("Price: " + product.getProductPrice() + " credits"));
        texts.add(credits);
        texts.add(status);
        showCredits(creditCount);
        Button buy = new Button(buyLabel);
        buy.addActionListener(e -> {
            int result = handler.userBuyProduct(product, null);
            if (result != 1) {
                status.setText(result == 0 ? "Not enough credits." : "The purchase failed.");
                showCredits(handler.refreshCredits());
            }
        });
        Button cancel = new Button("Cancel");
        cancel.addActionListener(e -> handler.userCanceled());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                handler.userCanceled();
            }
        });
        Panel buttons = new Panel();
        buttons.add(buy);
        buttons.add(cancel);
        add(texts, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    // Shows the window, centred over the parent when asked.
    public void open(Component parent, boolean centred) {
        pack();
        setLocationRelativeTo(centred ? parent : null);
        setVisible(true);
    }

    public void close() {
        dispose();
    }

    private void showCredits(int count) {
        credits.setText(count < 0 ? "Credits: unknown" : "Credits: " + count);
    }
}
