package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class ImageGridActivity extends BaseActivity {
}
