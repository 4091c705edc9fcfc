package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class SettingActivity extends BaseActivity {
}
