package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class PostSuggestActivity extends BaseActivity {
}
