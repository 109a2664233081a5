{"info":[{"app_icon":"icon.png","app_title":"Sample Puzzle","app_url":"com.example.sample.puzzle"}]}
