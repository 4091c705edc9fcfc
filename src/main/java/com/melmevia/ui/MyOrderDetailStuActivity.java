package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class MyOrderDetailStuActivity extends BaseActivity {
}
