/*
 * A checked exception that extends DeckOfCardsException, so a catch of the parent type also
 * catches it; its constructors forward message and cause unchanged.
 */
package com.qualcomm.toq.smartwatch.api.v1.deckofcards;

public class ResourceStoreException extends DeckOfCardsException {

    /**
     * Uses the same value as the parent, but each class's stream identity is checked separately.
     */
    private static final long serialVersionUID = 7526472295622776147L;

    public ResourceStoreException() {
        super();
    }

    public ResourceStoreException(final String detailMessage) {
        super(detailMessage);
    }

    public ResourceStoreException(final Throwable throwable) {
        super(throwable);
    }

    public ResourceStoreException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
