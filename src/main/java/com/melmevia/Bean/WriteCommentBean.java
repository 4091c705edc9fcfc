package com.melmevia.Bean;

import java.io.Serializable;

/**
 * One entry of an order's Reviews list. The app reads none of its fields; the class only lets
 * the order, which travels as an Intent extra, hold the list.
 */
public class WriteCommentBean implements Serializable {
}
