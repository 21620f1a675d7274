/*
 * Holds one question and answer. Both fields are public, so setters and direct assignment are
 * interchangeable.
 */
package com.dradetro.user.object;

public class FaqObject {
    public String question;
    public String answer;

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
