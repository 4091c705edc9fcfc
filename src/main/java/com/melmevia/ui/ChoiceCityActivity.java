package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class ChoiceCityActivity extends BaseActivity {
}
