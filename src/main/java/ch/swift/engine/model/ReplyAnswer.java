/*
 * Stores one answer option of a reply: whether the user selected it and whether scoring marked it
 * correct, linked to its Reply and Answer by foreign keys. The class also serves as the comparator
 * that orders these rows by sort string. Reply.populateAnswers and ReplyDaoImpl.refreshDeep use it
 * through a no-argument instance.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Comparator;

@DatabaseTable
public class ReplyAnswer implements Serializable, Comparator<ReplyAnswer> {

    private static final long serialVersionUID = 1L;

    public static final String CODE_FIELD = "code";
    public static final String STATUS_FIELD = "status";
    public static final String ISSELECTED_FIELD = "isSelected";
    public static final String ISCORRECT_FIELD = "isCorrect";
    public static final String REPLY_FIELD = "reply_id";
    public static final String ANSWER_FIELD = "answer_id";
    public static final String SORT_FIELD = "sort";

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = CODE_FIELD, width = 16)
    private String code;
    @DatabaseField(columnName = STATUS_FIELD, defaultValue = "0")
    private Integer status;
    @DatabaseField(columnName = ISSELECTED_FIELD, defaultValue = "0")
    private boolean isSelected;
    @DatabaseField(columnName = ISCORRECT_FIELD, defaultValue = "0")
    private boolean isCorrect;
    /**
     * Filled by Reply.populateAnswers with a zero-padded number, so that text order matches
     * numeric order for sequential keys, e.g. "000002" before "000010".
     */
    @DatabaseField(columnName = SORT_FIELD, width = 16)
    private String sort;
    @DatabaseField(canBeNull = true, foreign = true)
    private Reply reply;
    @DatabaseField(canBeNull = true, foreign = true)
    private Answer answer;

    /**
     * Besides ORMLite, this no-argument instance serves as the comparator passed to
     * Collections.sort.
     */
    ReplyAnswer() {
        // for ormlite
    }


    /**
     * The code joins the reply and answer codes, e.g. reply "R1" and answer "A2" give "R1_A2". A
     * null reply code appears as the text "null".
     */
    ReplyAnswer(Reply reply, Answer answer) {
        this.reply = reply;
        this.answer = answer;
        this.code = reply.getCode() + "_" + answer.getCode();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }

    public Reply getReply() {
        return reply;
    }

    public void setReply(Reply reply) {
        this.reply = reply;
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    @Override
    public String toString() {
        return code;
    }

    /**
     * Compares the two sort strings ignoring case, independent of the instance it is called on;
     * both sort values must be non-null.
     */
    @Override
    public int compare(ReplyAnswer t1, ReplyAnswer t2) {

        String t1Sort = t1.sort;
        String t2Sort = t2.sort;

        return t1Sort.compareToIgnoreCase(t2Sort);

    }
}
