package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class AboutmeActivity extends BaseActivity {
}
