package com.qualcomm.toq.smartwatch.api.v1.deckofcards;

public interface DeckOfCardsEventListener { 
    
    /**
     * Callback indicating the card visibility.  
     * @param cardId -  the identifier of the card that was triggered.
     */
    public void onCardVisible(String cardId);

    /**
     * Callback indicating the card has been opened.
     * @param cardId - the identifier of the card that was triggered.
     */
    public void onCardOpen(String cardId);
    
    /**
     * Callback indicating the card is no longer being viewed.
     * @param cardId - the identifier of the card that is no longer being viewed.
     */
    public void onCardInvisible(String cardId);
    
    /**
     * Callback indicating the card has been closed.
     * @param cardId - the identifier of the card that was triggered.
     */
    void onCardClosed(String cardId);
    
    /**
     * Callback for a selected menu option.
     * 
     * @param cardId the identifier of the card that was triggered.
     * @param menuOptionId the identifier of the menu option that was chosen.
     */
    void onMenuOptionSelected(String cardId, String menuOptionId);
}
