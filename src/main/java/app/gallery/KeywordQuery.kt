package app.gallery

/**
 * 封装搜索关键词
 */
class KeywordQuery(val keyword: String)
