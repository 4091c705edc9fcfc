package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class SetTeachtimeActivity extends BaseActivity {
}
