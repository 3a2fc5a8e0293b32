package com.calvotec.shzw.model;

/**
 * The answer of flow/done; the app reads nothing from it.
 */
public class FlowDoneData {
}
