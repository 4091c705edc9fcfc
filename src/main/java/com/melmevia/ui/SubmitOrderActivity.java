package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class SubmitOrderActivity extends BaseActivity {
}
