package com.synoria.taxi.bean;

import java.util.List;

/**
 * The evaluation list reply: {"root":[...]}.
 */
public class EvaJson {
    private List<EvaBean> root;

    public List<EvaBean> getRoot() {
        return root;
    }
}
