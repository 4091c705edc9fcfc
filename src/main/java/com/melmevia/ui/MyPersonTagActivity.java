package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class MyPersonTagActivity extends BaseActivity {
}
