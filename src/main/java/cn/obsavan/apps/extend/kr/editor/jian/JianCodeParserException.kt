package cn.obsavan.apps.extend.kr.editor.jian

// 语法错误异常
class JianCodeParserException(val msg: String): Exception(msg)
