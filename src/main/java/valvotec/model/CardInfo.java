package valvotec.model;

import java.util.ArrayList;

/**
 * A card's details looked up by its first six digits: its organisation (VISA, MASTERCARD, TROY...)
 * and the installment options offered for it, in spinner order.
 */
public class CardInfo {
    private String cardOrganization;
    private ArrayList<String> installments;

    public String getCardOrganization() {
        return cardOrganization;
    }

    public ArrayList<String> getInstallments() {
        return installments;
    }
}
