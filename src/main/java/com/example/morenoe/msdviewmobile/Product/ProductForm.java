package com.example.morenoe.msdviewmobile.Product;

/**
 * The product that owns a set of variables (Variable.ParentProduct). Used only as a type.
 */
public class ProductForm {
}
