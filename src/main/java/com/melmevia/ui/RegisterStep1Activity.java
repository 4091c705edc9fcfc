package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class RegisterStep1Activity extends BaseActivity {
}
