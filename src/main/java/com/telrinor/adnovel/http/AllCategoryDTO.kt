/*
 * Holds the category lists, split into boy and girl groups.
 */
package com.telrinor.adnovel.http

data class AllCategoryDTO (val boy: List<CategoryDTO>, val girl: List<CategoryDTO>)
