package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class NewsDetailsActivity extends BaseActivity {
}
