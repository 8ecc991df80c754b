// E3, the extensions' script language. The build renames some generated names to the ones the code
// uses (build/prepare.sh): stat is ScriptBlock, zhi is Value, ifx is Cond, suan is Expr.
parser grammar E3Parser;

options { tokenVocab = E3Lexer; }

program : stat EOF ;

stat : line* ;

line : ASS | E3 | JS | E2 | EX | nreturn | BREAK | CONTINUE | varDecl | fuzhi | nfun | nevent
     | nif | nwhen | loop | nin | nim | gobj | suanb | suan ;

varDecl : VAR KEY (COLON datatype)? ASSIGN zhi ;

datatype : KEY (LT datatype (COMMA datatype)* GT)? ;

prefix : KEY (DOT KEY)* ;

fuzhi : (prefix DOT)? KEY op=(ASSIGN | ADD_ASSIGN | SUB_ASSIGN | MUL_ASSIGN | DIV_ASSIGN) zhi ;

nfunKey : KEY (COLON KEY)?                                  # NfunKeyDefault
        | KEY LPAREN nfunKey (COMMA nfunKey)* RPAREN          # NfunKeyGroup
        ;

nfun : FUN KEY LBRACE stat RBRACE                                                          # Nfun1
     | FUN KEY LPAREN (nfunKey (COMMA nfunKey)*)? RPAREN (COLON datatype)? LBRACE stat RBRACE  # Nfun2
     ;

nevent : EVENT KEY LBRACE stat RBRACE                                                                       # Nevent1
       | EVENT (prefix DOT)? KEY LPAREN (nfunKey (COMMA nfunKey)*)? RPAREN (COLON datatype)? LBRACE stat RBRACE  # Nevent2
       ;

nif : IF LPAREN ifx RPAREN LBRACE stat RBRACE (ELSE_IF LPAREN ifx RPAREN LBRACE stat RBRACE)* (ELSE LBRACE stat RBRACE)?  # Nif1
    | IF ifx LBRACE stat RBRACE (ELSE_IF ifx LBRACE stat RBRACE)* (ELSE LBRACE stat RBRACE)?                                # Nif2
    ;

nwhen : WHEN LPAREN zhi RPAREN LBRACE (zhi COLON (LBRACE stat RBRACE | stat))* (ELSE COLON (LBRACE stat RBRACE | stat))? RBRACE ;

loop : LOOP LPAREN numvalue op=(RANGE | RANGE_OPEN) numvalue RPAREN LBRACE (step ARROW)? stat RBRACE  # RangeLoop
     | LOOP LPAREN gobj RPAREN LBRACE (step ARROW)? stat RBRACE                                      # ForEach
     | LOOP LPAREN ifx RPAREN LBRACE stat RBRACE                                                    # While
     ;

step : KEY (COMMA KEY)* ;

nreturn : RETURN zhi? ;

nin : EXTENDS npathname ;

nim : IMPORT npathname (AS KEY)? ;

npathname : (KEY | STRING) ((DOT | SLASH) KEY)* ;

zhi : NULL | E3 | JS | E2 | suan | gobj | ifx | layout | array | string | num | text ;

numvalue : num | gobj ;

array : LBRACK (zhi (COMMA zhi)*)? RBRACK ;

ifx : NOT ifx                             # NotCond
    | ifx type=(GT | LT) ifx              # BinCond
    | ifx PDB ifx                         # PdbCond
    | ifx type=AND ifx                    # BinCond
    | ifx type=OR ifx                     # BinCond
    | LPAREN ifx RPAREN                   # ParenCond
    | suan                                # ValueExpr
    ;

suan : suan op=(STAR | SLASH | PERCENT | DIV) suan   # MulExpr
     | suan op=(PLUS | MINUS) suan                   # AddExpr
     | LPAREN suan RPAREN                            # ParenExpr
     | suan_par                                      # AtomExpr
     ;

suan_par : gobj | num | string | text | NULL | E3 ;

suanb : suan op=(GT | LT | PDB) suan   # SuanbCmp
      | suan op=(AND | OR) suan        # SuanbLogic
      ;

gobj : gobj LBRACK suan RBRACK          # IndexGobj
     | gobj (DOT gobj)+                 # PathGobj
     | gobj type=(INC | DEC)            # GobjTypeLeft
     | type=(INC | DEC) gobj            # GobjTypeRight
     | gobjJian                         # GobjCall
     ;

gobjJian : gfun | KEY ;

gfun : KEY LPAREN (funCall (COMMA funCall)*)? RPAREN LBRACE (KEY (COMMA KEY)* ARROW)? stat RBRACE  # GfunBody
     | KEY LPAREN (funCall (COMMA funCall)*)? RPAREN                                              # GfunCall
     ;

funCall : zhi | LPAREN (nfunKey (COMMA nfunKey)*)? RPAREN LBRACE stat RBRACE ;

layout : LAYOUT_START layoutrule* LAYOUT_END ;

layoutrule : GT* token (DOT token LPAREN child? RPAREN)* ;

token : KEY ;

child : zhi ;

string : STRING ;

num : MINUS? NUM ;

text : TRUE | FALSE ;

node : zhi ;
