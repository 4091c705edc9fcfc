package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class BasicInformation extends BaseActivity {
}
