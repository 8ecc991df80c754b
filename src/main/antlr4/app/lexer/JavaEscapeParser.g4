// EON, the extensions' config notation, as EONObj and its values write it. The build names the
// value rule's context BooleanContext and the list and func rule methods parseList and parseFunc,
// as the code calls them (build/prepare.sh).
parser grammar JavaEscapeParser;

options { tokenVocab = ConfigLexer; }

prog : (block | (jian COMMA?)*) EOF ;

block : LBRACE (jian COMMA?)* RBRACE ;

jian : KEY COLON value ;

value : bool=BOOL | STRING | INT | FLOAT | E3 | JS | E2 | list | block | jian | for | func | dottedName | subscript ;

list : LBRACK (value (COMMA value)* COMMA?)? RBRACK ;

for : SLASH (STRING | E3 | JS | E2) SLASH LBRACK (value (COMMA value)*)? RBRACK ;

func : KEY LPAREN (value (COMMA? value)*)? RPAREN ;

dottedName : term (DOT term)+ ;

term : subscript | func ;

subscript : name=subName (LBRACK atom RBRACK)* ;

subName : KEY | func ;

atom : INT | E3 | JS | func | KEY | STRING | subscript ;
