package com.melmevia.pojo;

import java.util.List;

/**
 * Evaluation list reply; the evaluations arrive under Data.
 */
public class EvaluationInfoVo extends BaseVo {

    private List<EvaluationItemVo> Data;

    public List<EvaluationItemVo> getData() {
        return Data;
    }
}
