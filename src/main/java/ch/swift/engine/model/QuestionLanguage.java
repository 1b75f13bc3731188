/*
 * ORMLite entity storing, for one Question and one language code of up to 8 characters, a short
 * name and a longer text. The question and language come only from the package-private
 * constructor; name and text have setters, and the id is generated on insert.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The question name and text in one language. Rows are read by question_id and language.
 */
@DatabaseTable
public class QuestionLanguage implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ID_FIELD = "id";
    public static final String QUESTION_FIELD = "question_id";
    public static final String LANGUAGE_FIELD = "language";
    public static final String NAME_FIELD = "name";
    public static final String TEXT_FIELD = "text";

    /**
     * Null until the row is inserted.
     */
    @DatabaseField(columnName = ID_FIELD, generatedId = true)
    private Integer id;

    /**
     * Stored as the question's id only; a queried row's Question has just its id filled until
     * refreshed.
     */
    @DatabaseField(columnName = QUESTION_FIELD, foreign = true, canBeNull = true)
    private Question question;

    @DatabaseField(columnName = LANGUAGE_FIELD, width = 8)
    private String language;

    @DatabaseField(columnName = NAME_FIELD)
    private String name;

    /**
     * No width is set here, unlike the language column.
     */
    @DatabaseField(columnName = TEXT_FIELD)
    private String text;

    QuestionLanguage() {
        // all persisted classes must define a no-arg constructor with at least package visibility
    }

    QuestionLanguage(Question question, String language) {
        this.question = question;
        this.language = language;
    }

    public Integer getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
