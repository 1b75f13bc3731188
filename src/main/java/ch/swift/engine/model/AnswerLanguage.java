/*
 * ORMLite entity pairing one Answer with a language code of up to 8 characters and a name. The
 * package-private constructor fixes answer and language; afterwards only the name can change, and
 * the id comes from the database on insert.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The answer name in one language. Rows are read by answer_id and language.
 */
@DatabaseTable
public class AnswerLanguage implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ID_FIELD = "id";
    public static final String ANSWER_FIELD = "answer_id";
    public static final String LANGUAGE_FIELD = "language";
    public static final String NAME_FIELD = "name";

    /**
     * Null until the row is created, then set by ORMLite.
     */
    @DatabaseField(columnName = ID_FIELD, generatedId = true)
    private Integer id;

    /**
     * foreign = true stores only the Answer's id; a loaded Answer carries just that id until
     * refreshed.
     */
    @DatabaseField(columnName = ANSWER_FIELD, foreign = true, canBeNull = true)
    private Answer answer;

    @DatabaseField(columnName = LANGUAGE_FIELD, width = 8)
    private String language;

    @DatabaseField(columnName = NAME_FIELD)
    private String name;

    AnswerLanguage() {
        // all persisted classes must define a no-arg constructor with at least package visibility
    }

    AnswerLanguage(Answer answer, String language) {
        this.answer = answer;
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
}
