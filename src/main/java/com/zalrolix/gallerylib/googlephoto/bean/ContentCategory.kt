/*
 * Lists content categories, with NONE first. ContentFilter holds categories as strings, not these
 * constants, so the two are linked only by name.
 */
package com.zalrolix.gallerylib.googlephoto.bean

enum class ContentCategory {
    NONE,
    LANDSCAPES,
    RECEIPTS,
    CITYSCAPES,
    LANDMARKS,
    SELFIES,
    PEOPLE,
    PETS,
    WEDDINGS,
    BIRTHDAYS,
    DOCUMENTS,
    TRAVEL,
    ANIMALS,
    FOOD,
    SPORT,
    NIGHT,
    PERFORMANCES,
    WHITEBOARDS,
    SCREENSHOTS,
    UTILITY,
    ARTS,
    CRAFTS,
    FASHION,
    HOUSES,
    GARDENS,
    FLOWERS,
    HOLIDAYS
}
