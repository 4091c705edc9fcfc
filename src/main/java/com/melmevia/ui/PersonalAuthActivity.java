package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class PersonalAuthActivity extends BaseActivity {
}
