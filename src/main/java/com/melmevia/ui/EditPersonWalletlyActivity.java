package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class EditPersonWalletlyActivity extends BaseActivity {
}
