package com.melmevia.pojo;

import java.io.Serializable;

/**
 * One evaluation. Two evaluations are equal when their Id is, so list.contains skips repeats.
 */
public class EvaluationItemVo implements Serializable {

    private int Id;
    private int LessionId;
    /**
     * Star level.
     */
    private int Evaluation_Result;
    /**
     * Null or empty shows as anonymous.
     */
    private String EvaluationName;
    private String Evaluation;
    private String CreateTimeStr;
    /**
     * Empty when the teacher has not replied; the reply row is then hidden.
     */
    private String ReplayTime;
    private String Reply;
    private String ReplayTimeStr;

    public int getLessionId() {
        return LessionId;
    }

    public int getEvaluation_Result() {
        return Evaluation_Result;
    }

    public String getEvaluationName() {
        return EvaluationName;
    }

    public String getEvaluation() {
        return Evaluation;
    }

    public String getCreateTimeStr() {
        return CreateTimeStr;
    }

    public String getReplayTime() {
        return ReplayTime;
    }

    public String getReply() {
        return Reply;
    }

    public String getReplayTimeStr() {
        return ReplayTimeStr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EvaluationItemVo)) {
            return false;
        }
        return Id == ((EvaluationItemVo) o).Id;
    }

    @Override
    public int hashCode() {
        return Id;
    }
}
