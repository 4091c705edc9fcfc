package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class BankChooseActivity extends BaseActivity {
}
