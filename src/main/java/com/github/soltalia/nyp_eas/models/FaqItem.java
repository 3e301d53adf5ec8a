package com.github.soltalia.nyp_eas.models;

/**
 * One FAQ entry. The field names match the JSON keys Gson reads: id, question, answer and url. An
 * empty url means the entry has no video.
 */
public class FaqItem {
    private int id;
    private String question;
    private String answer;
    private String url;

    public FaqItem(int id, String question, String answer, String url) {
        this.id = id;
        this.question = question;
        this.answer = answer;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getUrl() {
        return url;
    }
}
