package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class BackpwdStep1Activity extends BaseActivity {
}
