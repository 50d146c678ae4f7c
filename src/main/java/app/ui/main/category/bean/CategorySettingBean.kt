/*
 * Holds one mutable name, set at construction and changeable later.
 */
package app.ui.main.category.bean

class CategorySettingBean(var name: String)
