#version 300 es
precision highp float;
precision highp int;
uniform sampler2D u_Texture;
uniform vec3 u_LightPos;
uniform vec3 u_planetCenter;
uniform float u_exposureTime;
in vec3 v_Position;
in vec2 v_TexCoordinate;
out vec4 fragColor;

// Sunlit globe: light and centre are in view space.
void main() {
    vec3 normal = normalize(v_Position - u_planetCenter);
    vec3 light = normalize(u_LightPos - u_planetCenter);
    float diffuse = max(dot(normal, light), 0.0);
    vec3 c = texture(u_Texture, v_TexCoordinate).rgb * (0.03 + diffuse);
    fragColor = vec4(vec3(1.0) - exp(-c * max(u_exposureTime, 1.0)), 1.0);
}
