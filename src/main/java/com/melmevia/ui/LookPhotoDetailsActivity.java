package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class LookPhotoDetailsActivity extends BaseActivity {
}
