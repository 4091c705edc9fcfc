package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class MyMessage4ListActivity extends BaseActivity {
}
