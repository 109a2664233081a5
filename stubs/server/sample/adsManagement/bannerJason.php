{"info":[{"text1":"Sample Puzzle","text2":"Free to play","text3":"Install it now"}]}
