/*
 * A checked exception whose four constructors pass message and cause unchanged to Exception, so
 * callers must catch or declare it.
 */
package com.qualcomm.toq.smartwatch.api.v1.deckofcards;

public class DeckOfCardsException extends Exception {

    /**
     * Fixes the serialized class identity.
     */
    private static final long serialVersionUID = 7526472295622776147L;

    public DeckOfCardsException() {
        super();
    }

    public DeckOfCardsException(final String detailMessage) {
        super(detailMessage);
    }

    public DeckOfCardsException(final Throwable throwable) {
        super(throwable);
    }

    public DeckOfCardsException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
