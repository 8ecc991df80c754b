// EON, the extensions' config notation: its tokens. The rule order fixes the token numbers that
// EonTreeVisitor reads: FLOAT 12, INT 13, STRING 14, E3 15, E2 16, JS 17, KEY 18.
lexer grammar ConfigLexer;

LBRACE : '{' ;
RBRACE : '}' ;
COLON : ':' ;
COMMA : ',' | '，' ;
LBRACK : '[' ;
RBRACK : ']' ;
LPAREN : '(' ;
RPAREN : ')' ;
SLASH : '/' ;
DOT : '.' ;
BOOL : 'true' | 'false' | '真' | '假' ;
FLOAT : '-'? [0-9]+ '.' [0-9]+ ([eE] [+-]? [0-9]+)? ;
INT : '-'? [0-9]+ ;
STRING : '"' ('\\' . | ~["\\])* '"' ;
E3 : '\'' ('\\' . | ~['\\])* '\'' ;
E2 : '<e2>' ('\\' . | .)*? '</e2>' ;
JS : '<js>' ('\\' . | .)*? '</js>' ;
KEY : [\u4e00-\u9fa5A-Za-z_] [\u4e00-\u9fa5A-Za-z0-9_]* ;
COMMENT : ('/*' .*? '*/' | '//' ~[\r\n]*) -> channel(HIDDEN) ;
WS : [ \t\r\n\u3000]+ -> skip ;
