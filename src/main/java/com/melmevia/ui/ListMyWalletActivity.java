package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class ListMyWalletActivity extends BaseActivity {
}
