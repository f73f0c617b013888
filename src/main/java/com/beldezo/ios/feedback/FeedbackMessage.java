/*
 * Immutable value for one feedback submission: the category, the text, the sender's e-mail and
 * whether it was sent. The constructor sets every field once, and the getters only read them
 * afterwards.
 */
package com.beldezo.ios.feedback;

/**
 * A feedback message: its category ("index: N" of the chosen kind), text and the sender's e-mail.
 */
public class FeedbackMessage {
    private final String category;
    private final String description;
    private final String email;
    private final boolean sent;

    public FeedbackMessage(String category, String description, String email, boolean sent) {
        this.category = category;
        this.description = description;
        this.email = email;
        this.sent = sent;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public boolean isSent() {
        return sent;
    }

    /**
     * True only when both the description and the e-mail are empty strings. The category and the
     * sent flag play no part, so a message that has a category but no text still counts as empty.
     */
    public boolean isEmpty() {
        return description.isEmpty() && email.isEmpty();
    }
}
